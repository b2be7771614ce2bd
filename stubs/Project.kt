// Stand-in for the host IDE's Project.
package com.intellij.openapi.project

interface Project
