/*
 * Declares an activity subclass of BaseActivity with no members of its own.
 */
package com.gartelor.controller;

public class RouteSearchActivity extends BaseActivity {

}
