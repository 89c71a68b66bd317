package com.quasanor.user;

import java.util.ArrayList;

public class Utility {

//events marked on the Book later calendar: their start dates (yyyy-MM-dd) and, at the same index, their names
	public static ArrayList<String> startDates = new ArrayList<String>();
	public static ArrayList<String> nameOfEvent = new ArrayList<String>();
}
