package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

/**
 * Plain serializable model holding a catalog and code pair, per-language display text, a value, an
 * activated flag and an int sort order.
 */
public class SysParameter extends BaseModel implements Serializable {

    public Long id;

    public String catalog;

    public String code;

    public String display_en;

    public String display_jp;

    public String display_zh_cn;

    public String display_zh_tw;

    public String value;

    public int activated;

    public int sortNo;
}
