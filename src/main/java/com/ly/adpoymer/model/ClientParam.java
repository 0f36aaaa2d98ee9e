package com.ly.adpoymer.model;

public class ClientParam {

    /**
     * ar received, im shown, ck clicked, fl failed.
     */
    public enum StatisticsType {
        /**
         * The declaration order is not the report code order. BaseAdapter.report maps fl 1, im 2,
         * ck 3, ar 4.
         */
        ar, im, ck, fl
    }

    /**
     * The ad types that the caller asks for.
     */
    public static class AdType {
        public static String open = "_open";
        public static String insert = "_insert";
        public static String banner = "_banner";
        public static String natives = "_natives";
    }
}
