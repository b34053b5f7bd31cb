/*
 * Maps the twelve months to two-digit codes. toString gives the code, and getMonth parses a month
 * number back into a constant.
 */
package com.meldaro.beanclass;

public enum Month {
	
	JAN("01"), FEB("02"), MAR("03"), APR("04"), MAY("05"), JUN("06"), JUL("07"), AUG("08"), SEP("09"), OCT("10"), NOV("11"), DEC("12");
    private final String month;

    private Month(String month) {
        this.month = month;
    }

    @Override
    public String toString() {
        return month;
    }

    /**
     * Accepts "01" through "12", plus the single-digit forms "1" to "9" for January to September.
     * Anything else, including null, "010" or "13", returns null. For example, getMonth("7")
     * returns JUL, whose toString is "07".
     */
    public static Month getMonth(String monthStr) {
        if ("01".equals(monthStr) || "1".equals(monthStr)) {
            return JAN;
        }

        if ("02".equals(monthStr) || "2".equals(monthStr)) {
            return FEB;
        }
        
        if ("03".equals(monthStr) || "3".equals(monthStr)) {
            return MAR;
        }
        
        if ("04".equals(monthStr) || "4".equals(monthStr)) {
            return APR;
        }
        
        if ("05".equals(monthStr) || "5".equals(monthStr)) {
            return MAY;
        }
        
        if ("06".equals(monthStr) || "6".equals(monthStr)) {
            return JUN;
        }

        if ("07".equals(monthStr) || "7".equals(monthStr)) {
            return JUL;
        }
        
        if ("08".equals(monthStr) || "8".equals(monthStr)) {
            return AUG;
        }
        
        if ("09".equals(monthStr) || "9".equals(monthStr)) {
            return SEP;
        }
        
        if ("10".equals(monthStr)) {
            return OCT;
        }
        
        if ("11".equals(monthStr)) {
            return NOV;
        }
        
        if ("12".equals(monthStr)) {
            return DEC;
        }
        return null;
    }
}
