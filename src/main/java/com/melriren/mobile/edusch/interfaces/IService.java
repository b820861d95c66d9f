/*
 * Base for the service interfaces: initService takes an address and a port as strings, and
 * ServiceListener reports connect and disconnect.
 */
package com.melriren.mobile.edusch.interfaces;

/**
 * 用于定义所有供Model层使用的各种服务，如，登录注册，个人信息管理，通话相关<br/>
 * 本接口所有子接口命名以 I 开头如，ILogin,IRegister,...<br/>
 *
 */
public interface IService {

    void initService(String serverAddress, String serverPort);

    public interface ServiceListener {

        void serviceConnected();

        void serviceDisconnected();

    }

}
