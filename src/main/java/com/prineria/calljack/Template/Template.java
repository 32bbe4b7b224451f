/*
 * String constants nested in Query; most equal their own field name, but role holds CUSTOMER and
 * os_type holds ANDROID.
 */
package com.prineria.calljack.Template;

public interface Template {
    interface Query{
        String phone = "phone";
        String name = "name";
        String role = "CUSTOMER";
        String roleStr = "role";
        String email = "email";
        String dev_os_type = "dev_os_type";
        String os_type = "ANDROID";
        String sms_code = "sms_code";
    }
}
