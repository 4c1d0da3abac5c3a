/*
 * Runs the shutdown hook's run method on the test thread, against a GreenMail SMTP server that is
 * started before each test and stopped after it. runHook builds the application and mail settings
 * the hook reads and points the mail host at the running server. Each test then checks what
 * GreenMail received.
 */
package com.lc.ibps.cloud.shutdown.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lc.ibps.base.core.config.BaseMailProperties;
import com.lc.ibps.cloud.config.ApplicationConfig;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import javax.mail.Message;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The shutdown hook as the JVM runs it, mailing through GreenMail; the context gives EnvUtil its environment.
 */
@SpringBootTest
class HookThreadTest {
	GreenMail greenMail;

	@BeforeEach
	void startSmtp() {
		// A dynamic port keeps the server off a fixed port that another process may hold.
		greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
	}

	@AfterEach
	void stopSmtp() {
		greenMail.stop();
	}

	void runHook(String notifyTo) {
		ApplicationConfig appConfig = new ApplicationConfig();
		appConfig.setName("ibps-test");
		appConfig.setIpAddress("127.0.0.1");
		appConfig.setPort(8080);
		BaseMailProperties mailProperties = new BaseMailProperties();
		mailProperties.setHost("127.0.0.1");
		// The port is read from the started server, so startSmtp must have run before runHook.
		mailProperties.setPort(greenMail.getSmtp().getPort());
		mailProperties.setMailAddress("ibps@x.test");
		// The first test passes two addresses joined by a semicolon.
		mailProperties.setNotifyTo(notifyTo);
		new HookThread(appConfig, mailProperties).run();
	}

	@Test
	void mailsOfflineNoticeToEachAddress() throws Exception {
		runHook("a@x.test;b@x.test");

		MimeMessage[] messages = greenMail.getReceivedMessages();
		// The hook's mail arrives twice because GreenMail keeps one copy per recipient; the To
		// header of the first copy lists both addresses.
		assertEquals(2, messages.length);
		Set<String> to = Arrays.stream(messages[0].getRecipients(Message.RecipientType.TO)).map(Object::toString).collect(Collectors.toSet());
		assertEquals(Set.of("a@x.test", "b@x.test"), to);
		for (MimeMessage message : messages) {
			// The subject carries name:ip:port taken from the ApplicationConfig built in runHook.
			assertTrue(message.getSubject().contains("ibps-test:127.0.0.1:8080"), message.getSubject());
			MimeMultipart body = (MimeMultipart) message.getContent();
			boolean attached = false;
			for (int i = 0; i < body.getCount(); i++) {
				// Any body part whose disposition is attachment sets the flag.
				attached |= Part.ATTACHMENT.equals(body.getBodyPart(i).getDisposition());
			}
			assertTrue(attached);
		}
	}

	@Test
	void blankNotifyToSendsNothing() {
		// A blank address list must send no mail and must not throw.
		runHook(" ");
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
