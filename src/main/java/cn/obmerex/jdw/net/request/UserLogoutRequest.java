/*
 * Sends only the shared fields from BaseRequestData and adds none of its own.
 */
package cn.obmerex.jdw.net.request;

public class UserLogoutRequest extends BaseRequestData {}
