/*
 * Servlet filter that admits or rejects each request by its client IP address. The address comes
 * from RequestUtil.getIpAddr, and IpConfig supplies both the allowlist and the isAllow check. A
 * rejected request gets an APIResult JSON body carrying the ILLEGAL_REQUEST state and never
 * reaches the rest of the chain.
 */
package com.lc.ibps.cloud.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.cloud.config.IpConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;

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

/**
 * @Description 允许对指定的IP请求提供接口验证
 *
 */
public class ClientAllowIpFilter implements Filter, Ordered {
    private static final Logger logger = LoggerFactory.getLogger(ClientAllowIpFilter.class);

    private IpConfig ipConfig;

    @Autowired
    public void setIpConfig(IpConfig ipConfig) {
        this.ipConfig = ipConfig;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("clientWhiteIpFilter initial.");
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // The encodings are set before anything reads the request or writes the response, so the
        // rejection text below is written as UTF-8.
        httpRequest.setCharacterEncoding("UTF-8");
        httpResponse.setCharacterEncoding("UTF-8");

        String ip = RequestUtil.getIpAddr(httpRequest);
        if (logger.isDebugEnabled()) {
            logger.debug("client white ip filter.");
            logger.debug("request ip is {}.", ip);
        }

        // An empty allowlist turns the check off, so every IP passes; only when entries exist does
        // isAllow decide, and an address it does not accept is stopped here.
        if (!BeanUtils.isEmpty(ipConfig.getAllowlist()) && !ipConfig.isAllow(ip)) {
            APIResult<Object> result = new APIResult<>();
            result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
            result.setMessage(StateEnum.ILLEGAL_REQUEST.getText());
            result.setCause(StateEnum.ILLEGAL_REQUEST.getText());
            logger.error("{}:{}", result.getCause(), ip);
            httpResponse.setContentType("application/json");
            // Writing the body without calling chain.doFilter ends processing for this request, so
            // later filters and the target never see it.
            httpResponse.getWriter().print(result.toString());
            httpResponse.getWriter().flush();
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("execute next filter.");
            }
            chain.doFilter(request, response);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public int getOrder() {
        // Under Spring's Ordered contract lower values sort first, so 1 places this after
        // GatewayFilter (0) and after HostnameFilter and LogFilter (-1).
        return 1;
    }
}
