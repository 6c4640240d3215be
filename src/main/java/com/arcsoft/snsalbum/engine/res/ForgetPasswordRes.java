package com.arcsoft.snsalbum.engine.res;

/**
 * Result of ForgetPassword: only the code.
 */
public class ForgetPasswordRes extends CommonRes {
}
