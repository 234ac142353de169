/*
 * Environment property handler that sets up Logback when the log settings turn it on.
 */
package com.galritor.agile.spring.boot.core.log;

import com.galritor.agile.framework.core.config.JaEnvPropertyHandler;
import com.galritor.agile.framework.core.dapper.log.JaDapperLog;
import com.galritor.agile.framework.core.dapper.log.logback.JaLogback;

/**
 * 用于配置的处理逻辑
 */
public class JaLogbackEnvPropertyHandler implements JaEnvPropertyHandler {
	@Override
	public void addAndCover() {
		// When this flag is false, the handler does nothing at all.
		if(JaDapperLog.getUseLogback()){
			JaLogback.init();
		}
	}
}
