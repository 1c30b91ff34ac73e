/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.privafen.app.more;

public abstract class SettingBase {
}
