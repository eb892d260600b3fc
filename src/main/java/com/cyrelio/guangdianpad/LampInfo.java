package com.cyrelio.guangdianpad;

/**
 * One lamp found by the search. ip holds the 4 address bytes the lamp answered from.
 */
class LampInfo {

	String name;
	String id = "";
	byte[] ip;
	int port = 50000;
	String time;
	boolean checked;
}
