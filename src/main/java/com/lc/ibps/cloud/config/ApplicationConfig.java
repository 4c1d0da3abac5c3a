package com.lc.ibps.cloud.config;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.ClassUtils;

@Configuration
@ConfigurationProperties(prefix = "app")
public class ApplicationConfig implements ApplicationListener<WebServerInitializedEvent> {
	// 是否作为代理
	private boolean proxy = false;

	// 是否开启本地代理验证
	private boolean localProxy = false;

	// 服务启动生成的pid保存路径
	private String pidFilePath = defaultPidPath();

	// 服务启动生成的pid保存文件名称
	private String pidFile;

	// Id
	private String id;

	// 名称
	private String name;

	// ip地址
	private String ipAddress;

	//服务地址前缀
	private String prefix;

	// 端口
	private Integer port;

	// 版本
	private String version;

	// 权限保护模式：排除模式
	public static final String permissionModeExclusion = "exclusion";

	// 权限保护模式：非排除模式
	public static final String permissionModeUnExclusion = "un-exclusion";

	// 权限保护模式：排除模式、 un-exclusion：非排除模式
	private String permissionMode = permissionModeExclusion;

	// 延迟解析
	private boolean resolveLazily = true;

	// 限制
	private boolean limit = true;

	// 详细查询
	private boolean detail = true;

	private long maxUploadSize = 104857600;

	private int maxInMemorySize = 1024;

    // ip权重设置
	private List<Weight> weights;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * 是否作为代理
	 * @return
	 */
	public boolean isProxy() {
		return proxy;
	}

	public void setProxy(boolean proxy) {
		this.proxy = proxy;
	}

	/**
	 * 是否开启本地代理验证
	 * @return
	 */
	public boolean isLocalProxy() {
		return localProxy;
	}

	public void setLocalProxy(boolean localProxy) {
		this.localProxy = localProxy;
	}

	public String getPidFilePath() {
		return pidFilePath;
	}

	public void setPidFilePath(String pidFilePath) {
		this.pidFilePath = pidFilePath;
	}

	public String getPidFile() {
		return pidFile;
	}

	public void setPidFile(String pidFile) {
		this.pidFile = pidFile;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPermissionMode() {
		return permissionMode;
	}

	public void setPermissionMode(String permissionMode) {
		this.permissionMode = permissionMode;
	}

	public boolean isResolveLazily() {
		return resolveLazily;
	}

	public void setResolveLazily(boolean resolveLazily) {
		this.resolveLazily = resolveLazily;
	}

	public boolean isLimit() {
		return limit;
	}

	public void setLimit(boolean limit) {
		this.limit = limit;
	}

	public boolean isDetail() {
		return detail;
	}

	public void setDetail(boolean detail) {
		this.detail = detail;
	}

	public long getMaxUploadSize() {
		return maxUploadSize;
	}

	public void setMaxUploadSize(long maxUploadSize) {
		this.maxUploadSize = maxUploadSize;
	}

	public int getMaxInMemorySize() {
		return maxInMemorySize;
	}

	public void setMaxInMemorySize(int maxInMemorySize) {
		this.maxInMemorySize = maxInMemorySize;
	}

	public List<Weight> getWeights() {
		return weights;
	}

	public void setWeights(List<Weight> weights) {
		this.weights = weights;
	}

	public Map<String, Integer> getOrderedWeight(){
		Map<String, Integer> result = new LinkedHashMap<>();

		getWeight().entrySet().stream()
				.sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
				.forEachOrdered(x -> result.put(x.getKey(), x.getValue()));
		return result;
	}
    public Map<String, Integer> getWeight(){
		Map<String, Integer> map = new HashMap<>();
		// Both loopback names start at Integer.MAX_VALUE, so they sort ahead of any configured
		// host unless a Weight entry with the same host replaces them.
		map.put("localhost", Integer.MAX_VALUE);
		map.put("127.0.0.1",Integer.MAX_VALUE);

    	// Entries are applied in list order, so a host listed twice keeps the weight of its last
    	// entry. A new map is built on each call, so callers may change the map freely.
    	if (BeanUtils.isNotEmpty(weights)) {
			for (Weight weight:weights) {
				map.put(weight.getHost(), weight.getWeight());
			}
		}
		return map;
	}

	/**
	 * With pidFilePath /opt/app and no pidFile, the result is /opt/app/pid. With pidFile app.pid,
	 * it is /opt/app/app.pid. A null or empty pidFile both select the name "pid".
	 */
	public String getPidFileFullPath(){
		String fullFilePath = getPidFilePath();
		fullFilePath = StringUtil.trimSufffix(fullFilePath, "/");
		String defaultPidFile= "pid";
		if (null == getPidFile() || "".equals(getPidFile())) {
			return StringUtil.build(fullFilePath, "/", defaultPidFile);
		}
		return StringUtil.build(fullFilePath, "/", getPidFile());
	}

	/**
	 * port stays null until it is set from the properties or until this event arrives.
	 */
	@Override
	public void onApplicationEvent(final WebServerInitializedEvent event) {
		// WebServer事件时获取应用使用的端口
		this.port = event.getWebServer().getPort();
	}

	/**
	 * Defaults to the classpath root directory. The fixed path is used when there is no default
	 * class loader or the classpath root is no directory, as when the service runs from a jar.
	 */
	private String defaultPidPath(){
		ClassLoader classLoader =  ClassUtils.getDefaultClassLoader();
		URL root = Objects.nonNull(classLoader) ? classLoader.getResource("") : null;
		// root.getPath() is used only for a plain directory on the file system; every other case
		// falls back to the fixed path below.
		if(Objects.nonNull(root) && "file".equals(root.getProtocol())){
			return root.getPath();
		}
		return "/tmp/ibps/v3/pid";
	}


	/**
	 * One host/weight pair bound from the app.weights list; getWeight() uses host as the map key.
	 */
	public static class Weight{
		private String host;
		private Integer weight;

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}

		public Integer getWeight() {
			return weight;
		}

		public void setWeight(Integer weight) {
			this.weight = weight;
		}
	}
}
