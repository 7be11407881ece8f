/*
 * Declares an empty class with no fields or methods.
 */
package com.bravovio.wm.client.third.plat.baidu.notify;

public class NotifyTxt {
}
