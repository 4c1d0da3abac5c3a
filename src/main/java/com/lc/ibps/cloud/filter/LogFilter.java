/*
 * Servlet filter that prepares per-request context around the rest of the chain and tears it down
 * afterwards. Before the chain runs, it binds the request and response to RequestContext and to
 * Spring's RequestContextHolder and assigns a new span id and a trace id. It also fills the
 * logging MDC with client and server addresses, URL, method, headers and parameters. In detail
 * mode it adds response headers with the app version and an anonymized server address. The finally
 * block clears each thread-bound holder it touched, plus tenant, RequestLocal and transaction
 * data.
 */
package com.lc.ibps.cloud.filter;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.ThreadContextUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.context.RequestContext;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.request.RequestLocal;
import com.lc.ibps.cloud.util.IpV4Util;
import com.lc.ibps.cloud.util.MDCUtil;
import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletWebRequest;

/**
 * 类LogFilter.java
 *
 * @Description 初始化日志MDC
 */
public class LogFilter implements Filter, Ordered {
    private static final Logger logger = LoggerFactory.getLogger(LogFilter.class);
    /**
     * These names are compared against lower-cased header names, so any casing of the four names
     * is masked.
     */
    private static final Set<String> SECRET_HEADERS = new HashSet<>(Arrays.asList("x-authorization-access_token",
            "x-authorization-access-token", "x-authorization-gateway", "x-authorization-inner"));

    private ApplicationConfig applicationConfig;
    private SecrectConfig secrectConfig;

    @Autowired
    public void setApplicationConfig(ApplicationConfig applicationConfig) {
        this.applicationConfig = applicationConfig;
    }

    @Autowired
    public void setSecrectConfig(SecrectConfig secrectConfig) {
        this.secrectConfig = secrectConfig;
    }


    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("{} initial.", this.getClass().getName());
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        // These headers are added only in detail mode, and the server IP goes through
        // IpV4Util.anonymizeIPv4 before it is exposed.
        if (applicationConfig.isDetail()) {
            ((HttpServletResponse) response).addHeader("App-Version", applicationConfig.getVersion());
            ((HttpServletResponse) response).addHeader("Server-host", IpV4Util.anonymizeIPv4(applicationConfig.getIpAddress()) + ":" + applicationConfig.getPort());
        }

        String url = httpRequest.getRequestURI();
        String primaryClientIp = httpRequest.getHeader("X-Authorization-client");
        String ip = RequestUtil.getIpAddr(httpRequest);
        // Same rule as GatewayFilter: the forwarded client IP is used only when a gateway or inner
        // secret matches. isFromProxy is not even called when the client header is blank.
        if (StringUtil.isNotBlank(primaryClientIp) && isFromProxy(httpRequest)) {
            ip = primaryClientIp;
        }

        // The try starts only after the IP is resolved, and everything set from here on is undone
        // in finally even when the chain throws.
        try {
            //设置上下文
            RequestContext.setHttpServletRequest(httpRequest);
            RequestContext.setHttpServletResponse((HttpServletResponse) response);

            //多线程共享上下文
            ContextUtil.setId(UniqueIdUtil.getId());
            // Gives Spring code running on this thread access to the current request through
            // RequestContextHolder.
            ServletWebRequest servletWebRequest = new ServletWebRequest(httpRequest, (HttpServletResponse) response);
            RequestContextHolder.setRequestAttributes(servletWebRequest);

            //日志输出上下文
            String spanid = ContextUtil.getId();
            Map<String, String> outContextMap = new HashMap<>();
            // spanid is the id ContextUtil.setId stored a few lines up, so each request gets a
            // fresh one.
            outContextMap.put("spanid", spanid);
            outContextMap.put("clientip", ip);
            outContextMap.put("serverip", applicationConfig.getIpAddress());
            outContextMap.put("serverport", StringUtil.build(applicationConfig.getPort(), ""));
            outContextMap.put("appversion", applicationConfig.getVersion());
            outContextMap.put("url", url);
            outContextMap.put("method", httpRequest.getMethod());
            String headerTraceId = httpRequest.getHeader("X-Authorization-traceid");
            // A caller-supplied trace id is reused as is, while a blank or missing one is replaced
            // by a new UniqueIdUtil id. ContextUtil and the MDC then hold the same value.
            headerTraceId = StringUtil.isBlank(headerTraceId) ? UniqueIdUtil.getId() : headerTraceId;
            ContextUtil.setTraceId(headerTraceId);
            outContextMap.put("traceid", headerTraceId);
            Enumeration<String> headers = httpRequest.getHeaderNames();
            Map<String, String> headerMap = new HashMap<>();
            while (headers.hasMoreElements()) {
                String headerName = headers.nextElement();
                // Keys keep the case the container reports, while getHeader matches names
                // regardless of case. fillHeaders checks its canonical names with case-sensitive
                // containsKey, so a header reported in another case can appear twice.
                headerMap.put(headerName, httpRequest.getHeader(headerName));
            }

            // 补充header的内容
            fillHeaders(httpRequest, headerMap);
            // Access tokens and the gateway and inner secrets are masked, so they never reach a log.
            headerMap.replaceAll((name, value) -> SECRET_HEADERS.contains(name.toLowerCase()) ? "******" : value);
            // The header and parameter maps are stored as JSON strings because LogUtil.setMDC
            // takes string values.
            outContextMap.put("headers", JacksonUtil.toJsonString(headerMap));
            outContextMap.put("paramters", JacksonUtil.toJsonString(httpRequest.getParameterMap()));
            LogUtil.setMDC(outContextMap);

            MDCUtil.setDefaultMDC();
            if (logger.isDebugEnabled()) {
                logger.debug("client log filter.");
                logger.debug("execute next filter.");
            }

            //继续处理业务
            chain.doFilter(request, response);

        } finally {

            //释放上下文
            RequestContextHolder.resetRequestAttributes();
            // These clears run in finally so thread-local state is dropped even when a later
            // filter or the target throws. Otherwise the servlet thread would carry this request's
            // context into the next one it serves.
            RequestContext.clearHttpReqResponse();
            ContextUtil.cleanAll();
            ThreadContextUtil.cleanAll();
            TenantContext.clear();
            // Clears the per-thread model that GatewayFilter stores with RequestLocal.setCurrent
            // in proxy mode.
            RequestLocal.remove();
            TransactionHelper.clearTransactionData();
        }
    }

    /**
     * Returns true when either the gateway or the inner header is non-blank and equals its value
     * from SecrectConfig, the same test GatewayFilter builds inline.
     */
    private boolean isFromProxy(HttpServletRequest httpRequest) {
        String fromGateway = httpRequest.getHeader("X-Authorization-gateway");
        String fromInner = httpRequest.getHeader("X-Authorization-inner");
        return (StringUtil.isNotBlank(fromGateway) && secrectConfig.getGatewaySecretValue().equals(fromGateway))
                || (StringUtil.isNotBlank(fromInner) && secrectConfig.getInnerSecretValue().equals(fromInner));
    }

    /**
     * 补充 headers 信息内容
     *
     * @param httpRequest
     * @param headerMap
     */
    private void fillHeaders(HttpServletRequest httpRequest, Map<String, String> headerMap) {
        // Each of the five headers is added only if the map lacks that exact key and getHeader
        // returns a non-blank value, so existing entries are never overwritten.
        String headerSystemId = httpRequest.getHeader("X-Authorization-systemid");
        if (!headerMap.containsKey("X-Authorization-systemid") && StringUtil.isNotBlank(headerSystemId)) {
            headerMap.put("X-Authorization-systemid", headerSystemId);
        }

        String headerApiPrefix = httpRequest.getHeader("X-Authorization-api-prefix");
        if (!headerMap.containsKey("X-Authorization-api-prefix") && StringUtil.isNotBlank(headerApiPrefix)) {
            headerMap.put("X-Authorization-api-prefix", headerApiPrefix);
        }

        String headerAuthorization = httpRequest.getHeader("X-Authorization-access_token");
        if (!headerMap.containsKey("X-Authorization-access_token") && StringUtil.isNotBlank(headerAuthorization)) {
            headerMap.put("X-Authorization-access_token", headerAuthorization);
        }

        String headerAuthorizationNormal = httpRequest.getHeader("X-Authorization-access-token");
        if (!headerMap.containsKey("X-Authorization-access-token") && StringUtil.isNotBlank(headerAuthorizationNormal)) {
            headerMap.put("X-Authorization-access-token", headerAuthorizationNormal);
        }

        String headerTenant = httpRequest.getHeader("X-Authorization-tenantid");
        if (!headerMap.containsKey("X-Authorization-tenantid") && StringUtil.isNotBlank(headerTenant)) {
            headerMap.put("X-Authorization-tenantid", headerTenant);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public int getOrder() {
        // Shares order -1 with HostnameFilter, ahead of GatewayFilter at 0 and ClientAllowIpFilter
        // at 1.
        return -1;
    }
}
