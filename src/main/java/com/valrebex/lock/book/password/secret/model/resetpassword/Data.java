/*
 * Declares no members; an instance holds no fields of its own.
 */
package com.valrebex.lock.book.password.secret.model.resetpassword;

public class Data {
}
