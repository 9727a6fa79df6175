package com.dh.loginsdk.listener;

import com.dh.loginsdk.entities.LoginReturn;

/**
 * Stand-in for the maker's sign-in SDK (not in this build): the answer of a sign-in.
 */
public class LoginListening {
    public void OnSuccess(LoginReturn loginReturn) {
    }

    public void OnFailure(int errcode, String errmsg) {
    }
}
