// Plain stand-in for the Youzan shop SDK's IBridgeEnv: the page side of a bridge call.
package com.youzan.sdk.web.bridge;

public interface IBridgeEnv {
}
