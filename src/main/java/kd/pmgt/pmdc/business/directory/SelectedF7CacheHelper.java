/*
 * Keeps the members picked in a selection dialog in the page cache and rebuilds the right-hand
 * selected list from them. The map is turned into JSON and Base64-serialized under one fixed key.
 * Reading reverses those steps. updateSelected then turns each cached member into an id/label item
 * for the "rightselect" control.
 */
package kd.pmgt.pmdc.business.directory;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueTextItem;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.list.F7SelectedList;

import org.jetbrains.annotations.NotNull;

/**
 * 选中人员缓存操作
 */
public class SelectedF7CacheHelper {

    /**
     * 完整缓存所有选择的人员
     * @param selectMembers 选择的人员
     */
    public void cacheSelectMember(@NotNull IPageCache pageCache, Map<String,Map<String,String>> selectMembers) {
        // A null or empty selection removes the key instead of storing an empty map, and reading
        // treats a missing key as empty.
        if(selectMembers == null || selectMembers.isEmpty()){
            pageCache.remove("LIST_MEMBER_CACHE_SELECT");
        }else{
            pageCache.put("LIST_MEMBER_CACHE_SELECT", SerializationUtils.serializeToBase64(JSON.toJSONString(selectMembers)));
        }
    }

    /**
     * 从缓存中获取选择的人员信息
     * @return 选择的人员信息
     */
    public LinkedHashMap<String,Map<String,String>> getSelectedIdsFromCache(@NotNull IPageCache pageCache) {
        String cacheStr = pageCache.get("LIST_MEMBER_CACHE_SELECT");
        LinkedHashMap<String,Map<String,String>> selectMembers;
        if (StringUtils.isNotEmpty(cacheStr)) {
            // Decoding mirrors cacheSelectMember: Base64 back to the JSON string, then parsed as a
            // LinkedHashMap so the members keep their stored order.
            cacheStr = (String) SerializationUtils.deSerializeFromBase64(cacheStr);
            selectMembers = JSON.parseObject(cacheStr, LinkedHashMap.class);
        } else {
            selectMembers = new LinkedHashMap<>();
        }
        return selectMembers;
    }

    /**
     * 根据业务缓存人员更新f7中的值
     */
    public void updateSelected(IFormView formView, IPageCache pageCache) {
        // Does nothing when either argument is null.
        if(formView == null || pageCache == null){
            return;
        }
        // 获取右侧已选列表控件
        F7SelectedList selectedF7 = (F7SelectedList) formView.getControl("rightselect");
        Map<String,Map<String,String>> selectedMembers = getSelectedIdsFromCache(pageCache);
        List<ValueTextItem> valueTextItems = new ArrayList<>(selectedMembers.size());
        for(Map<String,String> member : selectedMembers.values()){
            // The label is the "na" value followed by "snu" in parentheses when that key exists,
            // otherwise by "nu". For example, na "A" and snu "001" give "A(001)".
            if(member.containsKey("snu")){
                valueTextItems.add(new ValueTextItem(member.get("id"),member.get("na") + "(" + member.get("snu") + ")"));
            }else{
                valueTextItems.add(new ValueTextItem(member.get("id"),member.get("na") + "(" + member.get("nu") + ")"));
            }
        }
        // The items are added to what the control already shows; this method does not clear it
        // first.
        selectedF7.addItems(valueTextItems);
    }
}
