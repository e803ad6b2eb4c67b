/* Stand-in for the Umeng update SDK's answer (see UmengUpdateAgent); the stand-in has no update. */
package com.umeng.update;

public class UpdateResponse {
}
