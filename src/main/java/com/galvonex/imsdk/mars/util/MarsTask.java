package com.galvonex.imsdk.mars.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mars 任务注解
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MarsTask {
    /**
     * @return 是否长链接任务，否则为短链接任务
     */
    boolean longLink() default true;

    /**
     * @return 是否短链接任务
     */
    boolean shortLink() default true;

    /**
     * @return 命令ID, -1 表示不指定
     */
    int cmdId() default -1;

    /**
     * @return 是否安全
     */
    boolean secure() default false;

    /**
     * @return 优先级
     */
    int priority() default -1;

    /**
     * @return 主机地址
     */
    String host() default "";

    /**
     * @return 路径
     */
    String path();
}
