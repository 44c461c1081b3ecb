package com.talrerel.osmose.core.model.objects.runtime.search.generic.projects;

import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search;

/**
 * The values the projects are searched with.
 */
public final class ProjectSearch extends Search<ProjectField> {
}
