/*
 * Acts as the "mail" shutdown hook: emails the configured recipients that this service instance
 * has gone offline and attaches a temporary log file with the same text. Account settings come
 * from BaseMailProperties, while SSL comes from the environment property mail.smtp.ssl.enable.
 * Nothing is sent when the properties are missing or no recipient is configured. Send failures are
 * only logged as warnings, and the temporary file is deleted after the attempt.
 */
package com.lc.ibps.cloud.shutdown.runtime.spi.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.mail.MailAccount;
import cn.hutool.extra.mail.MailUtil;

import com.lc.ibps.base.core.config.BaseMailProperties;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.shutdown.runtime.spi.HookService;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailHookService implements HookService {
    private static final Logger logger = LoggerFactory.getLogger(MailHookService.class);

    /**
     * Returned by type(); it is the key this hook is selected by.
     */
    private static final String TYPE = "mail";


    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public void execute(ApplicationConfig appConfig, BaseMailProperties mailProperties) {
        if (BeanUtils.isEmpty(mailProperties)) {
            logger.warn("mail setting is null.");
            return;
        }

        MailAccount mailAccount = new MailAccount();
        mailAccount.setHost(mailProperties.getHost());
        mailAccount.setPort(mailProperties.getPort());
        mailAccount.setFrom(mailProperties.getMailAddress());
        mailAccount.setUser(mailProperties.getUsername());
        mailAccount.setPass(mailProperties.getPassword());
        mailAccount.setCharset(CharsetUtil.charset(mailProperties.getDefaultEncoding()));
        mailAccount.setSslEnable(EnvUtil.getProperty("mail.smtp.ssl.enable", Boolean.class));

        String hookNotifyTos = mailProperties.getNotifyTo();
        if (StrUtil.isBlank(hookNotifyTos)) {
            return;
        }
        // Non-empty here because blank input returned above, so splitAddress does not return null
        // at this point.
        List<String> hookNotifyToList = splitAddress(hookNotifyTos);
        for (String hookNotifyTo : hookNotifyToList) {
            if (logger.isDebugEnabled()) {
                logger.debug("Hook notify to email {}!", hookNotifyTo);
            }
        }

        StringBuilder subject = new StringBuilder();
        // Subject names the instance as name:ip:port, for example an app "order" on port 8080
        // gives "…【order:<ip>:8080】…".
        subject.append("IBPS服务【").append(appConfig.getName()).append(":").append(appConfig.getIpAddress()).append(":").append(appConfig.getPort()).append("】已下线！！！");

        StringBuilder content = new StringBuilder();
        content.append(subject).append("\t\n").append("下线时间：").append(DateUtil.now()).append("\t\n").append("请及时处理！").append(DateUtil.now()).append("\t\n");

        // The directory is created if missing, and the stack file is written with the same text as
        // the mail body before sending.
        File stackFileDir = new File("/tmp/stack/");
        FileUtil.mkdir(stackFileDir);
        File stackFile = FileUtil.createTempFile("ibps-v3-", ".log", stackFileDir, true);
        FileUtil.writeString(content.toString(), stackFile, "UTF-8");

        try {
            // The false flag sends the body as plain text rather than HTML, with the stack file as
            // the attachment.
            MailUtil.send(mailAccount, hookNotifyToList, subject.toString(), content.toString(), false, stackFile);
        } catch (Exception e) {
            logger.warn("{}", e.getMessage());
        }

        // Runs whether or not sending failed because send exceptions are caught, but an error in
        // the earlier file steps skips both the send and this delete.
        FileUtil.del(stackFile);


    }

    /**
     * Commas take precedence: "a@x, b@x;c@x" splits only on the comma into "a@x" and "b@x;c@x";
     * semicolons are used only when no comma is present, and each part is trimmed.
     */
    private List<String> splitAddress(String addresses) {
        List<String> result;

        if (StrUtil.isBlank(addresses)) {
            return null;
        }

        if (StrUtil.contains(addresses, ',')) {
            result = StrUtil.splitTrim(addresses, ',');
        } else if (StrUtil.contains(addresses, ';')) {
            result = StrUtil.splitTrim(addresses, ';');
        } else {
            result = CollUtil.newArrayList(addresses);
        }

        return result;
    }
}
