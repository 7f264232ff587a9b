/*
 * Progress states of a background task: unknown, started, ended, failed.
 */
package com.jalrenor.goodad;

/**
 * 非同期処理の進捗状況
 */
enum AsyncTaskStatus {
	UnKnown,
	StartThread,
	EndThread,
	ErrorThread
}
