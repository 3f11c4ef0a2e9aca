/*
 * Holds shared static values: point rewards, purchase amounts, starting points, a popup flag, the
 * server address and user tag keys. Every field but the tag keys is non-final, so any code may
 * reassign it at run time.
 */
package com.hello.hellochat.constant;

/**
 * Application-wide constants.
 */
public class AppConst {
    public static Integer REWARD_ADS_POINT = 5;
    public static Integer REWARD_ADS_POINT_DOUBLE = 10;
    public static Integer REWARD_REVIEW = 30;
    public static Integer REWARD_OHERGENDER = 30;

    public static Integer INAPP_500 = 500;
    public static Integer INAPP_1200 = 1200;
    public static Integer INAPP_2500 = 2500;
    public static Integer INAPP_6500 = 6500;
    public static Integer INAPP_14000 = 14000;
    public static Integer INAPP_33000 = 33000;


    public static Integer SELECT_GENDER = 30;

    public static Integer INIT_POINT = 100;

    public static boolean POPUPADVISIBLE = false;

    /** The matching server: socket.io events and GET keygen. */
    public static String SERVER_URL = "http://chat-server.example/";
    /**
     * The five tag keys are final and take distinct consecutive values 0 through 4.
     */
    public static final Integer USERTAG_NAME = 0;
    public static final Integer USERTAG_GENDER = 1;
    public static final Integer USERTAG_ISADS = 2;
    public static final Integer USERTAG_POINT = 3;
    public static final Integer USERTAG_NATION = 4;

}
