package com.huosdk.huounion.sdk.domain.pojo;

/**
 * Stand-in for the HuoUnion channel SDK (a vendor SDK, not on a public registry): a signed-in
 * member and the token the game's server verifies.
 */
public class UserToken {
    public String cp_mem_id;
    public String cp_user_token;

    public UserToken(String memId, String userToken) {
        cp_mem_id = memId;
        cp_user_token = userToken;
    }
}
