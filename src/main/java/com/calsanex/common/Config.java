package com.calsanex.common;

public class Config {
    /** The game's app id on the backend. */
    public static final String YYWL_APP_ID = "795";
}
