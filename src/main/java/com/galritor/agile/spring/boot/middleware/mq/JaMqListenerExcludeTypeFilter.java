/*
 * Excludes message-queue listener classes from Spring component scanning when the
 * MQ_LISTENER_ENABLED environment variable holds a non-blank value other than "true". A class is
 * excluded only if its name ends with the configured suffix and it directly implements one of the
 * configured interface names, both read once from properties at class load.
 */
package com.galritor.agile.spring.boot.middleware.mq;

import com.galritor.agile.framework.core.config.JaProperty;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.type.ClassMetadata;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.TypeFilter;
import org.springframework.lang.NonNull;

public class JaMqListenerExcludeTypeFilter implements TypeFilter {

    private static final List<String> mqListenerClasses;
    private static final String mqListenerClassSuffix;

    static {
        // Comma-separated fully qualified interface names, split without trimming, so an entry
        // with a leading space never matches.
        String mqListenerClass = JaProperty.get("mq.listener.class", "com.galritor.agile.middleware.rocketmq.consumer.push.JaRocketMqPushListener,org.apache.rocketmq.spring.core.RocketMQListener");
        mqListenerClasses = Arrays.asList(mqListenerClass.split(","));
        mqListenerClassSuffix = JaProperty.get("mq.listener.classSuffix", "Listener");
    }

    @Override
    public boolean match(@NonNull MetadataReader metadataReader, @NonNull MetadataReaderFactory metadataReaderFactory) {
        String mqListenerEnabled = System.getenv("MQ_LISTENER_ENABLED");
        // Listeners are only excluded when the variable is set to something other than "true"
        if (StringUtils.isBlank(mqListenerEnabled) || "true".equals(mqListenerEnabled)) {
            return false;
        }
        ClassMetadata classMetadata = metadataReader.getClassMetadata();
        // With the default suffix, "OrderListener" continues to the interface check, while
        // "OrderConsumer" is kept whatever it implements.
        if (!classMetadata.getClassName().endsWith(mqListenerClassSuffix)) {
            return false;
        }
        // Only directly declared interfaces are listed, so one inherited through a superclass is
        // not matched.
        for (String interfaceName : classMetadata.getInterfaceNames()) {
            // 设置排除的类
            if (mqListenerClasses.contains(interfaceName)) {
                return true;
            }
        }

        return false;
    }

}
