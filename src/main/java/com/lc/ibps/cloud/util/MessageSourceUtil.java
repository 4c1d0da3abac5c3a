/*
 * Registers message bundle basenames on a Spring ReloadableResourceBundleMessageSource by scanning
 * the configured i18n directory for .properties files. addBeannames reads the language list,
 * directory, basename format and search pattern from EnvUtil properties, resolves the matching
 * resources and hands each one to loadMessageNames. loadMessageNames turns the file name into a
 * basename via createBeanname and adds each distinct basename once, tracked in a set created per
 * call.
 */
package com.lc.ibps.cloud.util;

import cn.hutool.core.io.IORuntimeException;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.core.util.time.DurationUtil;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * MessageSource 管理工具类
 */
public class MessageSourceUtil {

	private static Logger logger = LoggerFactory.getLogger(MessageSourceUtil.class);

	/**
	 * 加载basename多语言配置信息.
	 * 
	 * @param source
	 *            spring国际化资源包
	 */
	public static void addBeannames(ReloadableResourceBundleMessageSource source) {
		LocalDateTime start = LocalDateTime.now();
		// 获取系统支持的语言
		String messageString = EnvUtil.getProperty("com.lc.messages.langs", "zh_CN,zh_TW,en_US");
		// The list is split on commas without trimming, so a value like "zh_CN, en_US" keeps the
		// leading space in " en_US".
		Set<String> messageSet = new HashSet<String>(Arrays.asList(messageString.split(",")));
		// 国际化资源目录
		String i18nDir = EnvUtil.getProperty("com.lc.messages.dir", "i18n");

		String i18nBeannameFmt = EnvUtil.getProperty("com.lc.messages.beanname.fmt", "classpath:%s/%s");
		String i18nBeannameRule = EnvUtil.getProperty("com.lc.messages.beanname.rule", "classpath*:%s/*.properties");

		Resource[] resources = null;
		try {
			PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
	        String pathRuleAll = String.format(i18nBeannameRule, i18nDir);
			resources = resolver.getResources(pathRuleAll);
		} catch (IOException e) {
			// A scan failure is rethrown unchecked, so the call stops before any basename is
			// added.
			throw new IORuntimeException(e);
		}

		Set<String> sourceSet = new HashSet<String>();
		if (BeanUtils.isNotEmpty(resources)) {
			for (Resource resource : resources) {
				loadMessageNames(source, messageSet, i18nDir, i18nBeannameFmt, sourceSet, resource);
			}
		}

		if (logger.isDebugEnabled()) {
			String str = DurationUtil.createStr(start);
			logger.debug("Finished(cost={}) of load {} message sources.", str, sourceSet.size());
			logger.debug("Finished of load {} message source.", sourceSet);
		}
	}

	private static void loadMessageNames(ReloadableResourceBundleMessageSource source, Set<String> messageSet, String i18nDir, String i18nBeannameFmt,
			Set<String> sourceSet, Resource resource) {
		if (Objects.isNull(resource)) {
			return;
		}
		String name = resource.getFilename();
		if (Objects.isNull(name)) {
			return;
		}
		// 去掉扩展名
		name = name.split("\\.")[0];
		name = createBeanname(messageSet, i18nBeannameFmt, i18nDir, name);
		// The set merges language variants: messages_zh_CN and messages_en_US both reduce to one
		// basename, which is added only once.
		if (sourceSet.contains(name)) {
			return;
		}
		sourceSet.add(name);
		source.addBasenames(new String[] { name });

		if (logger.isDebugEnabled()) {
			logger.debug("Add message source {}", name);
		}
	}

	/**
	 * 生成beanname
	 *
	 * @param messageSet
	 *            支持的语言
	 * @param i18nBeannameFmt
	 *            beanname格式
	 * @param i18nDir
	 *            国际化资源目录
	 * @param name
	 *            文件名
	 * @return String
	 */
	private static String createBeanname(Set<String> messageSet, String i18nBeannameFmt, String i18nDir, String name) {
		for (Iterator<String> it = messageSet.iterator(); it.hasNext();) {
			String lang = it.next();
			// replaceAll treats lang as a regular expression and removes every match anywhere in
			// the name, e.g. "messages_zh_CN" becomes "messages_".
			name = name.replaceAll(lang, "");
		}
		if (name.endsWith("_")) {
			name = name.substring(0, name.length() - 1);
		}
		// 这里取资源的相对路径
		String beanname = String.format(i18nBeannameFmt, i18nDir, name);
		return beanname;
	}

}
