// Stand-in for the XinLian card SDK (com.xinlian.cardsdk.config.SysConstant): the SDK's constant
// interface; the callers use none of its names, so it declares none.
package com.xinlian.cardsdk.config;

public interface SysConstant {
}
