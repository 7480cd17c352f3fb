/*
 * Adds nothing to BlogBean; it gives topic entries their own type and serialVersionUID.
 */
package cn.sydatro.tortoise.common.model;

/**
 * 话题（cid 3）
 */
public class TopicBean extends BlogBean {

    private static final long serialVersionUID = 1L;
}
