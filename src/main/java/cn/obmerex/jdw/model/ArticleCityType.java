/*
 * A serializable id and name pair for a local article type.
 */
package cn.obmerex.jdw.model;

import java.io.Serializable;

/**
 * 同城文章类型
 */
public class ArticleCityType implements Serializable {
    public int typeid;
    public String typename;
}
