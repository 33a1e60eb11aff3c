/*
 * Checks Fibonacci membership by stepping terms until one reaches or passes the input.
 */
package com.valrebex.lock.book.password.secret.subscription;

public class Utils {

    public static boolean isFibonacci(int n1) {
        int a = 0;
        int b = 1;
        int c = 1;
        while (b < n1) {
            c = a + b;
            a = b;
            b = c;
        }
        return (n1 == c || n1 == 0);
    }

}
