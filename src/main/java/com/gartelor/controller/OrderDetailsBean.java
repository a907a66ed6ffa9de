package com.gartelor.controller;

/** The order a review is being written for (CustomConstants.infos, UserReviewActivity). */
public class OrderDetailsBean {
}
