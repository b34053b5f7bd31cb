/*
 * Declares an empty class with no fields or methods.
 */
package com.meldaro.beanclass;

public class SubCategoryProductBean {
	
}
