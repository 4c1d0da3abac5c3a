/*
 * Servlet filter that, when com.lc.ibps.domain.force.enabled is true, refuses requests whose Host,
 * Origin or Referer header is a bare IP address or a hostname that IpConfig.isBlockHostname
 * rejects against the configured allow setting. A refused request gets an ILLEGAL_DOMAIN APIResult
 * as JSON and goes no further. With the flag off, every request passes.
 */
package com.lc.ibps.cloud.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.config.IpConfig;
import com.lc.ibps.cloud.entity.APIResult;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.Ordered;

/**
 * 类HostnameFilter.java
 *
 * @Description 强制请求域名
 */
public class HostnameFilter implements Filter, Ordered {
    private static final Logger logger = LoggerFactory.getLogger(HostnameFilter.class);

    /**
     * Defaults to false, so the check stays off unless the property is set.
     */
    @Value("${com.lc.ibps.domain.force.enabled:false}")
    private boolean forceEnabled;
    /**
     * Defaults to an empty string when the property is missing, and it is passed unchanged to
     * isBlockHostname for each header checked.
     */
    @Value("${com.lc.ibps.domain.force.allow:}")
    private String forceAllow;

    private IpConfig ipConfig;

    @Autowired
    public void setIpConfig(IpConfig ipConfig) {
        this.ipConfig = ipConfig;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("hostnameFilter initial.");
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");

        String host = httpRequest.getHeader("Host");
        // getHeader returns null for an absent header, and these values go to IpConfig as they
        // are.
        String origin = httpRequest.getHeader("Origin");
        String referer = httpRequest.getHeader("Referer");
        if (logger.isDebugEnabled()) {
            logger.debug("Request from host is {}.", host);
            logger.debug("Request from origin is {}.", origin);
            logger.debug("Request from referer is {}.", referer);
        }

        if (forceEnabled) {
            // One match among the six tests is enough to refuse: if isIp reports Host as an IP,
            // the request is refused whatever Origin and Referer hold.
            if (ipConfig.isIp(host) || ipConfig.isIp(origin) || ipConfig.isIp(referer) //直接IP访问
                    || ipConfig.isBlockHostname(forceAllow, host) || ipConfig.isBlockHostname(forceAllow, origin) || ipConfig.isBlockHostname(forceAllow, referer)) {   //访问在限制内域名之外的域名
                APIResult<Object> result = new APIResult<>();
                result.setState(StateEnum.ILLEGAL_DOMAIN.getCode());
                result.setMessage(StateEnum.ILLEGAL_DOMAIN.getText());
                result.setCause(StateEnum.ILLEGAL_DOMAIN.getText());
                response.setContentType("application/json");
                response.getWriter().print(result.toString());
                response.getWriter().flush();
                return;
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("execute next filter.");
        }
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
    }

    @Override
    public int getOrder() {
        // Shares order -1 with LogFilter, the lowest value among these filters.
        return -1;
    }
}
