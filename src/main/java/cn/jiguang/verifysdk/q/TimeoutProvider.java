package cn.jiguang.verifysdk.q;

import cn.jiguang.verifysdk.o.PreLoginResult;

/**
 * A pre-login cache whose lifetime comes from the loaded config (one subclass per kind of entry).
 */
public abstract class TimeoutProvider extends PreLoginCache<PreLoginResult> {
}
