/*
 * Holds the two string fields ret_code and rtn_msg with plain accessors; unlike its sibling
 * responses it extends nothing and is not Serializable.
 */
package cn.obmerex.jdw.net.response;

public class UserLogoutResponse {
    public String ret_code;
    public String rtn_msg;

    public String getRet_code(){
        return ret_code;
    }

    public String getRtn_msg(){
        return rtn_msg;
    }

    public void setRet_code(String ret_code){
        this.ret_code=ret_code;
    }

    public void setRtn_msg(String rtn_msg){
        this.rtn_msg=rtn_msg;
    }
}
