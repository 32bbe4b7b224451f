/*
 * Wraps one driver phone string; the field is declared after the accessors and is set by the
 * constructor or setDriver_phone.
 */
package com.prineria.calljack.api.socketparams;

public class GetDriverLastPositionSocketParam
{

    public GetDriverLastPositionSocketParam(String driver_phone) {
        this.driver_phone = driver_phone;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public void setDriver_phone(String driver_phone) {
        this.driver_phone = driver_phone;
    }

    String driver_phone;

}
