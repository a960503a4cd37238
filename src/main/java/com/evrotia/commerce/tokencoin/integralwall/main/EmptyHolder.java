/*
 * Empty package-private class with no fields or methods.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

class EmptyHolder {
}
