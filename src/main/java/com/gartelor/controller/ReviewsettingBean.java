package com.gartelor.controller;

/** One review setting row (CustomConstants.rsBeans1). */
public class ReviewsettingBean {
}
