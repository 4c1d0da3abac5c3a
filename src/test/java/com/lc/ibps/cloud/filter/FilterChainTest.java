/*
 * Sends requests to /probe through MockMvc with the full filter chain. It checks refusal bodies
 * carrying a StateEnum code and text, the probe's echo of thread state, and that this state is
 * gone afterwards. Each nested class changes properties, so each gets its own application context.
 */
package com.lc.ibps.cloud.filter;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.emptyOrNullString;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.request.RequestLocal;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The four filters as a service's chain runs them, against the test service's /probe.
 */
@SpringBootTest
@AutoConfigureMockMvc
class FilterChainTest {
	static final String GATEWAY = "X-Authorization-gateway";
	static final String SECRET = "test-gateway-secret";

	@Autowired
	MockMvc mvc;

	/**
	 * A baseline request that carries the gateway secret.
	 */
	static MockHttpServletRequestBuilder probe() {
		return get("/probe").header(GATEWAY, SECRET);
	}

	static MockHttpServletRequestBuilder from(MockHttpServletRequestBuilder builder, String remoteAddr) {
		return builder.with(request -> {
			request.setRemoteAddr(remoteAddr);
			return request;
		});
	}

	/**
	 * A refusal is a JSON body whose state and message equal the enum's code and text.
	 */
	static ResultMatcher refused(StateEnum state) {
		return ResultMatcher.matchAll(jsonPath("$.state").value(state.getCode()), jsonPath("$.message").value(state.getText()));
	}

	/**
	 * appname appears only in the probe's MDC copy, so seeing it shows the request reached /probe
	 * instead of being refused.
	 */
	static ResultMatcher reachedProbe() {
		return jsonPath("$.appname").value("ibps-test");
	}

	@Test
	void gatewayRefusesMissingOrWrongSecret() throws Exception {
		mvc.perform(get("/probe")).andExpect(refused(StateEnum.ILLEGAL_REQUEST));
		mvc.perform(get("/probe").header(GATEWAY, "wrong")).andExpect(refused(StateEnum.ILLEGAL_REQUEST));
	}

	@Test
	void secretPassesFromAnyIpWhileAllowlistIsEmpty() throws Exception {
		mvc.perform(from(probe(), "10.9.9.9")).andExpect(reachedProbe());
	}

	@Test
	void logContextDuringRequestAndClearedAfter() throws Exception {
		// The MDC headers entry must include the trace header but neither the access token nor the
		// gateway secret. Server-host must start with an IPv4 address masked as IpV4Util masks it.
		mvc.perform(probe().header("X-Authorization-traceid", "trace-1").header("X-Authorization-access-token", "token-1"))
				.andExpect(header().string("App-Version", "1.0.0-test"))
				.andExpect(header().string("Server-host", startsWith("192.168.1.*:")))
				.andExpect(jsonPath("$.traceid").value("trace-1"))
				.andExpect(jsonPath("$.contextTraceId").value("trace-1"))
				.andExpect(jsonPath("$.clientip").value("127.0.0.1"))
				.andExpect(jsonPath("$.headers", allOf(containsString("trace-1"), not(containsString("token-1")), not(containsString(SECRET)))))
				.andExpect(reachedProbe());
		// MockMvc runs the chain on the test thread, so these checks show that the filters cleared
		// MDC and ContextUtil.
		assertTrue(MDC.getCopyOfContextMap() == null || MDC.getCopyOfContextMap().isEmpty());
		assertNull(ContextUtil.getId());
		assertNull(ContextUtil.getTraceId());

		// Without a trace header, a trace id is still filled in.
		mvc.perform(probe()).andExpect(jsonPath("$.traceid", not(emptyOrNullString())));
	}

	@Nested
	@TestPropertySource(properties = "com.lc.ibps.gateway.ignores=/other,/probe/**")
	class GatewayIgnores {
		/**
		 * Each nested class autowires its own MockMvc, because its properties give it a context
		 * separate from the outer class.
		 */
		@Autowired
		MockMvc mvc;

		@Test
		void ignoredUrlPassesAndUnprovenClientHeaderIsNotTrusted() throws Exception {
			mvc.perform(get("/probe").header("X-Authorization-client", "6.6.6.6"))
					.andExpect(jsonPath("$.clientip").value("127.0.0.1"));
		}
	}

	@Nested
	@TestPropertySource(properties = "com.lc.ibps.gateway.disable=true")
	class GatewayDisabled {
		@Autowired
		MockMvc mvc;

		@Test
		void passesWithoutSecret() throws Exception {
			mvc.perform(get("/probe")).andExpect(reachedProbe());
		}
	}

	@Nested
	@TestPropertySource(properties = "app.proxy=true")
	class Proxy {
		@Autowired
		MockMvc mvc;

		@Test
		void requestLocalHoldsForwardedClientDuringRequestOnly() throws Exception {
			// With app.proxy on, the client header becomes both the RequestLocal IP and the MDC
			// client IP, and RequestLocal is empty again afterwards.
			mvc.perform(probe().header("X-Authorization-client", "8.8.4.4"))
					.andExpect(jsonPath("$.requestLocalIp").value("8.8.4.4"))
					.andExpect(jsonPath("$.clientip").value("8.8.4.4"));
			assertNull(RequestLocal.getCurrent());
		}
	}

	@Nested
	@TestPropertySource(properties = "com.lc.ibps.ip.allowlist=10.0.0.1")
	class Allowlist {
		@Autowired
		MockMvc mvc;

		@Test
		void listedAddressPassesOthersAreRefused() throws Exception {
			mvc.perform(from(probe(), "10.0.0.1")).andExpect(reachedProbe());
			// Even with the secret, an address not on the list is refused.
			mvc.perform(from(probe(), "10.0.0.2")).andExpect(refused(StateEnum.ILLEGAL_REQUEST));
		}
	}

	@Nested
	@TestPropertySource(properties = { "com.lc.ibps.domain.force.enabled=true", "com.lc.ibps.domain.force.allow=app.test,www.app.test" })
	class Hostname {
		@Autowired
		MockMvc mvc;

		@Test
		void ipHostIsRefused() throws Exception {
			// A Host that is an IPv4 address is refused even with a port attached.
			mvc.perform(probe().header("Host", "127.0.0.1:8080")).andExpect(refused(StateEnum.ILLEGAL_DOMAIN));
		}

		@Test
		void originOrRefererOutsideAllowIsRefused() throws Exception {
			mvc.perform(probe().header("Host", "app.test").header("Origin", "http://evil.test"))
					.andExpect(refused(StateEnum.ILLEGAL_DOMAIN));
			// The allowed name appears only in the path; the host is taken without the path, so
			// the request is refused.
			mvc.perform(probe().header("Host", "app.test").header("Referer", "https://evil.test/app.test"))
					.andExpect(refused(StateEnum.ILLEGAL_DOMAIN));
		}

		@Test
		void allowedHostPasses() throws Exception {
			mvc.perform(probe().header("Host", "app.test:8080")).andExpect(reachedProbe());
			mvc.perform(probe().header("Host", "app.test").header("Referer", "http://www.app.test:8080/page?x=1"))
					.andExpect(reachedProbe());
		}
	}
}
