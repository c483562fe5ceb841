package com.galneza.remote.bean;

/**
 * An advert for the login page.
 */
public class AdBean {
}
