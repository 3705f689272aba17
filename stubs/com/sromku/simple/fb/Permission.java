/* Part of the stand-in for simple-facebook (see SimpleFacebook.java): the permissions asked for. */
package com.sromku.simple.fb;

public enum Permission {
    EMAIL
}
