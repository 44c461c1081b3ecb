/*
 * Builds the payload that uploads a quote, made of sendable items taken from project recap views.
 * One of two static factories picks the sendable kind: `quoteByReferences` sends furniture
 * references with quantities and may attach a customer name, while `quoteWithFullConfiguration`
 * sends full configurations with no customer. The account fields start empty and can be filled
 * through `setEcolixAccountInfo` at any point before `toSimpleMap`. `toSimpleMap` nests every
 * field under a single "quote" key and groups the sendables into one list per attribute name.
 */
package com.talrerel.osmose.core.model.objects.server.upload;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrerel.osmose.core.model.objects.runtime.LocalTag;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Représente un devis composé d'éléments envoyables.
 *
 * @see Quote#toSimpleMap()
 */
public class Quote {
    /**
     * Null when the constructor receives a null or empty token, so the map then holds null and not
     * an empty string.
     */
    private final String external_token_id;
    private final String customerName;
    private final List<Sendable> sendables;
    private String ecolixLogin;
    private String ecolixPassword;
    private String ecolixStoreCode;

    /**
     * Null or empty customer and token both become null. The three account fields start as empty
     * strings so `toSimpleMap` never puts nulls for them unless `setEcolixAccountInfo` passes
     * nulls.
     */
    private Quote(final List<Sendable> sendables, final String customer, final String externalTokenId) {
        this.ecolixLogin = "";
        this.ecolixPassword = "";
        this.ecolixStoreCode = "";
        this.external_token_id = ((externalTokenId == null || externalTokenId.isEmpty()) ? null : externalTokenId);
        this.sendables = sendables;
        this.customerName = ((customer == null || customer.isEmpty()) ? null : customer);
    }

    /**
     * Only views whose configuration has furniture are kept, each as a reference with the view's
     * quantity. A customer name is attached only when every kept view comes from one project. For
     * example, views from projects A, A and B give no customer.
     */
    public static Quote quoteByReferences(final List<ProjectRecapView> projectRecapViews, final String externalTokenId) {
        final List<Sendable> sendables = Lists.newArrayList();
        Project project = null;
        boolean multipleProjects = false;
        for (final ProjectRecapView view : projectRecapViews) {
            if (view.getConfiguration().hasFurniture()) {
                if (project == null) {
                    project = view.project();
                } else if (project != view.project()) {
                    multipleProjects = true;
                }
                sendables.add(new QuoteFurnitureByReference(
                        view.getConfiguration(),
                        view.getQuantity()
                ));
            }
        }
        String customerName = null;
        // `project` is still null when no view had furniture, and the customer then stays null.
        if (!multipleProjects && project != null) {
            final Optional<LocalTag> customer = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME);
            if (customer.isPresent()) {
                customerName = customer.get().name();
            }
        }

        return new Quote(sendables, customerName, externalTokenId);
    }

    /**
     * Each furniture view becomes one full configuration. The view quantity is not used, and no
     * customer name is attached.
     */
    public static Quote quoteWithFullConfiguration(List<ProjectRecapView> projectRecapViews, String externalTokenId) {
        final List<Sendable> sendables = Lists.newArrayList();
        for (ProjectRecapView view : projectRecapViews) {
            if (view.getConfiguration().hasFurniture()) {
                sendables.add(new QuoteFullConfiguration(view.getConfiguration()));
            }
        }
        return new Quote(sendables, null, externalTokenId);
    }

    /**
     * Values are stored as given, with no check for null or empty.
     */
    public final void setEcolixAccountInfo(final String login, final String password, final String storeCode) {
        this.ecolixLogin = login;
        this.ecolixPassword = password;
        this.ecolixStoreCode = storeCode;
    }

    /**
     * Result shape is {"quote": {fixed fields..., attributeName: [maps...]}}. For example, two
     * full-configuration sendables give "furnitures": [map1, map2]. With no sendables, no list key
     * is added.
     */
    public final Map<String, Object> toSimpleMap() {
        final Map<String, Object> quoteMap = Maps.newHashMap();
        quoteMap.put("external_token_id", this.external_token_id);
        quoteMap.put("customer", this.customerName);
        quoteMap.put("ecolix_login", this.ecolixLogin);
        quoteMap.put("ecolix_password", this.ecolixPassword);
        quoteMap.put("ecolix_storecode", this.ecolixStoreCode);

        final Map<String, List<Map<String, Object>>> simpleConfigurations = Maps.newHashMap();
        for (final Sendable sendable : this.sendables) {
            // The list for each attribute name is created on first use, so sendables sharing a
            // name are concatenated in their original order.
            List<Map<String, Object>> ids = simpleConfigurations.get(sendable.attributeName());
            if (ids == null) {
                ids = Lists.newArrayList();
                simpleConfigurations.put(sendable.attributeName(), ids);
            }
            ids.addAll(sendable.toSimpleMaps());
        }
        for (Map.Entry<String, List<Map<String, Object>>> entry : simpleConfigurations.entrySet()) {
            quoteMap.put(entry.getKey(), entry.getValue());
        }
        final Map<String, Object> map = Maps.newHashMap();
        map.put("quote", quoteMap);
        return map;
    }
}
