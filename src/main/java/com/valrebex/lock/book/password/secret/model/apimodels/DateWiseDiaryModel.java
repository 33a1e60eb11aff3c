/*
 * Declares no members, so an instance carries no response data.
 */
package com.valrebex.lock.book.password.secret.model.apimodels;

public class DateWiseDiaryModel {
}
