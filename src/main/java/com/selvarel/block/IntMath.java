/*
 * Int helpers; division truncates toward zero and throws on b == 0, and previousIndex(0, 5) wraps
 * to 4.
 */
package com.selvarel.block;

public final class IntMath {
    public static int divide(int a, int b) {
        return a / b;
    }

    public static int remainder(int a, int b) {
        return a % b;
    }

    public static int multiplyAdd(int a, int b, int c) {
        return a * c + b;
    }

    public static int previousIndex(int index, int size) {
        return (index + size - 1) % size;
    }
}
