package com.jalrenor.goodad;

/***** Log 処理用定数 *****/
/**
 * ログタイプ定数<br>
 *	DEBUG -> FRAGMENT -> WARN -> ERROR -> INFO
 */
enum LogType {
	
	/**
	 * The numbers set the order the is* checks compare, from 0 to 4.
	 */
	DEBUG(0, "debug"),
	FRAGMENT(1, "fragment"),
	WARN(2, "warn"),
	ERROR(3, "error"),
	INFO(4, "info");

	private int _value;
	private String _label;
	
	private LogType(int value, String label) {
		_value = value;
		_label = label;
	}
	
	/**
	 * 値を返す。
	 * @return 値
	 */
	int getValue() {
		return _value;
	}
	
	/**
	 * ラベル名を返す。
	 * @return ラベル名
	 */
	String getLabel() {
		return _label;
	}
	
	/**
	 * このレベル以上を出力可能とする。
	 * @return ログ出力可能状況
	 */
	boolean isDebug() {
		// True when this level's value is at or below the named one, e.g. DEBUG.isWarn() is true
		// and ERROR.isWarn() is false.
		if (this.getValue() <= DEBUG.getValue()) {
			return true;
		}
		return false;
	}
	
	/**
	 * このレベル以上を出力可能とする。
	 * @return ログ出力可能状況
	 */
	boolean isFragment() {
		if (this.getValue() <= FRAGMENT.getValue()) {
			return true;
		}
		return false;
	}
	
	/**
	 * このレベル以上を出力可能とする。
	 * @return ログ出力可能状況
	 */
	boolean isWarn() {
		if (this.getValue() <= WARN.getValue()) {
			return true;
		}
		return false;
	}

	/**
	 * このレベル以上を出力可能とする。
	 * @return ログ出力可能状況
	 */
	boolean isError() {
		if (this.getValue() <= ERROR.getValue()) {
			return true;
		}
		return false;
	}
	
	/**
	 * このレベル以上を出力可能とする。
	 * @return ログ出力可能状況
	 */
	boolean isInfo() {
		// INFO has the highest value, so this is true for every level.
		if (this.getValue() <= INFO.getValue()) {
			return true;
		}
		return false;
	}

}
