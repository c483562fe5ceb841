package com.galneza.remote.bean;

/**
 * An advert for the login page; this server offers none.
 */
public class AdBean {
}
