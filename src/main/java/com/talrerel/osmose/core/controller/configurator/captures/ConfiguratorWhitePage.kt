package com.talrerel.osmose.core.controller.configurator.captures

/**
 * The white page capture of the configurator, as [ConfiguratorCaptures.whitePage] hands it out.
 */
interface ConfiguratorWhitePage
