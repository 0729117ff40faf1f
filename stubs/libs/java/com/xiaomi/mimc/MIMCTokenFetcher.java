// Stand-in for the Xiaomi MIMC SDK: the app supplies the token, MIMCUser.login() asks for it.
package com.xiaomi.mimc;

public interface MIMCTokenFetcher {
    /**
     * Returns the body of the MIMC token service's answer:
     * {"code":200,"message":"success","data":{"appId":..,"appAccount":..,"token":..}}.
     */
    String fetchToken() throws Exception;
}
