/*
 * Wraps a nested Gateways object that has one int flag per payment route. A route missing from the
 * data leaves its int at 0, which reads the same as closed.
 */
package com.hrm.android.market.app;

/**
 * Which payment routes the server offers now; each flag is 1 when the route is open, 0 when not.
 */
public class AvailableGateways {

    /**
     * Null when the data has no gateways object, and getGateways().getBankSaman() then throws
     * NullPointerException.
     */
    private Gateways gateways;

    public Gateways getGateways() {
        return gateways;
    }

    public static class Gateways {

        private int bankSaman;
        private int bankMellat;
        private int charging;
        private int credit;

        public int getBankSaman() {
            return bankSaman;
        }

        public int getBankMellat() {
            return bankMellat;
        }

        /**
         * Payment by the operator's SMS charging.
         */
        public int getCharging() {
            return charging;
        }

        /**
         * Payment from the user's credit.
         */
        public int getCredit() {
            return credit;
        }
    }
}
