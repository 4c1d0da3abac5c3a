/*
 * Servlet filter that lets requests through only when they carry a known gateway or inner-call
 * secret header, unless GatewayConfig disables the check or ignores the URL. It first settles the
 * client IP: a proxied request may name the original client in X-Authorization-client, and that
 * value replaces the address from RequestUtil. When ApplicationConfig marks the service as
 * proxied, the IP is stored per thread in RequestLocal. Rejected requests get an ILLEGAL_REQUEST
 * APIResult as JSON, and the chain stops.
 */
package com.lc.ibps.cloud.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.config.GatewayConfig;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.request.RequestLocal;
import com.lc.ibps.cloud.request.RequestLocalModel;
import com.lc.ibps.cloud.utils.RequestUtil;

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
import org.springframework.core.Ordered;

/**
 * 类GatewayFilter.java
 *
 * @Description 响应客户端请求的输出动作，只能从网关或者内部消息方式请求
 */
public class GatewayFilter implements Filter, Ordered {
    private static final Logger logger = LoggerFactory.getLogger(GatewayFilter.class);

    private GatewayConfig gatewayConfig;
    private ApplicationConfig applicationConfig;
    private SecrectConfig secrectConfig;

    @Autowired
    public void setGatewayConfig(GatewayConfig gatewayConfig) {
        this.gatewayConfig = gatewayConfig;
    }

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
            logger.debug("gatewayFilter initial.");
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");

        String url = httpRequest.getRequestURI();
        String fromGateway = httpRequest.getHeader("X-Authorization-gateway");  //网关调用
        String fromInner = httpRequest.getHeader("X-Authorization-inner");  //是否本服务调用
        String primaryClientIp = httpRequest.getHeader("X-Authorization-client");
        String ip = RequestUtil.getIpAddr(httpRequest);
        // A request counts as proxied if either header is non-blank and equals the matching value
        // in SecrectConfig. A blank header is skipped before any comparison.
        boolean fromProxy = (StringUtil.isNotBlank(fromGateway) && secrectConfig.getGatewaySecretValue().equals(fromGateway))
                || (StringUtil.isNotBlank(fromInner) && secrectConfig.getInnerSecretValue().equals(fromInner));
        if (fromProxy && StringUtil.isNotBlank(primaryClientIp)) {
            ip = primaryClientIp;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("client gateway filter.");
            logger.debug("invoke from gateway is {}.", fromGateway);
            logger.debug("invoke from inner is {}.", fromInner);
        }

        //构建局部变量
        if (applicationConfig.isProxy()) {
            // The model is built only in proxy mode, and LogFilter calls RequestLocal.remove() in
            // its finally block to clear per-thread request data.
            RequestLocalModel current = new RequestLocalModel();
            current.setIp(ip);
            RequestLocal.setCurrent(current);
        }

        // Both conditions must hold for the secret check to apply. With the filter disabled, or
        // for a URL that isIgnore accepts, even unproxied requests go on.
        if (!gatewayConfig.isDisable() && !gatewayConfig.isIgnore(url)) {
            if (!fromProxy) {
                APIResult<Object> result = new APIResult<>();
                result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
                result.setMessage(StateEnum.ILLEGAL_REQUEST.getText());
                result.setCause(StateEnum.ILLEGAL_REQUEST.getText());
                logger.error("{}:{}", result.getCause(), url);
                response.setContentType("application/json");
                response.getWriter().print(result.toString());
                response.getWriter().flush();
                // Returning here skips chain.doFilter, so nothing downstream handles the rejected
                // request.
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
        // Order 0 puts it after the -1 filters and before ClientAllowIpFilter at 1.
        return 0;
    }
}
