/*
 * Starts the full server on a fixed free port and registers it as service ibps-test in Spring
 * Cloud's simple discovery client. It then calls that service by name through the injected
 * RestTemplate.
 */
package com.lc.ibps.cloud.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.client.RestTemplate;

/**
 * The library's @LoadBalanced RestTemplate, with the simple discovery client listing this server as "ibps-test".
 */
@SpringBootTest(webEnvironment = WebEnvironment.DEFINED_PORT)
class LoadBalancedRestTemplateTest {
	/**
	 * Picked once when the class loads, so both dynamic properties and the server agree on the
	 * same port.
	 */
	static final int PORT = freePort();

	@Autowired
	RestTemplate restTemplate;

	@DynamicPropertySource
	static void serverAndInstance(DynamicPropertyRegistry registry) {
		registry.add("server.port", () -> PORT);
		registry.add("spring.cloud.discovery.client.simple.instances.ibps-test[0].uri", () -> "http://localhost:" + PORT);
	}

	static int freePort() {
		// Port 0 asks the operating system for a free port; the socket closes before the server
		// binds that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void callsServiceByNameAndFailsForUnknownName() {
		HttpHeaders headers = new HttpHeaders();
		// FilterChainTest shows that a request without this header is refused, so the header is
		// needed to get past the gateway check.
		headers.set("X-Authorization-gateway", "test-gateway-secret");
		HttpEntity<Void> request = new HttpEntity<>(headers);

		assertEquals("hello a", restTemplate.exchange("http://ibps-test/hello?name=a", HttpMethod.GET, request, String.class).getBody());
		// The discovery client has no instance for this name, and the test expects
		// IllegalStateException.
		assertThrows(IllegalStateException.class,
				() -> restTemplate.exchange("http://no-such-service/hello?name=a", HttpMethod.GET, request, String.class));
	}
}
