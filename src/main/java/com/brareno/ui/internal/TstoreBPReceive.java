/*
 * Plain data holder for a result code, a result message and a long value.
 */
package com.brareno.ui.internal;

public class TstoreBPReceive {
		public String	result_code;
		public String	result_msg;
		public long		value;
}
