// Plain stand-in for the Youzan shop SDK's UserInfoEvent: called when the shop page asks for the user.
package com.youzan.sdk.web.event;

import com.youzan.sdk.web.bridge.IBridgeEnv;

public abstract class UserInfoEvent {
    public abstract void call(IBridgeEnv env);
}
