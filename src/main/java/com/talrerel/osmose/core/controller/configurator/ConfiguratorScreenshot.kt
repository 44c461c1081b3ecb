package com.talrerel.osmose.core.controller.configurator

/**
 * The configurator's screenshots, as [ConfiguratorController.screenshots] hands them out.
 */
interface ConfiguratorScreenshot
