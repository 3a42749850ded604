package oracle.eclipse.tools.weblogic.server.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.exceptions.TargetException;
import javax.enterprise.deploy.spi.status.ProgressObject;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.weblogic.facets.WlsEarFacet;
import oracle.eclipse.tools.weblogic.j2eelib.AmbiguousReferenceException;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModule;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModuleRef;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModuleRegistry;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModulesSvc;
import oracle.eclipse.tools.weblogic.j2eelib.UnresolvableReferenceException;
import oracle.eclipse.tools.weblogic.j2eelib.Version;
import oracle.eclipse.tools.weblogic.server.CorePlugin;
import oracle.eclipse.tools.weblogic.server.internal.util.FacetUtil;
import oracle.eclipse.tools.weblogic.server.model.IWeblogicModule;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.sapphire.util.ListFactory;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;

import weblogic.deploy.api.spi.DeploymentOptions;
import weblogic.deploy.api.spi.WebLogicDeploymentManager;

public class WlsSharedLibraryDeploymentHelper {
    
    private LibraryModuleRegistry registry = null;
    private WlsJ2EEDeploymentHelper deploymentHelper = null;
    private WeblogicServer weblogicServer = null;
    private static CorePlugin.LevelLog LOG = CorePlugin.getLevelLog();
    private static final Set<LibraryModuleRef> EMPTY_LIB_MODULES =
            Collections.emptySet();

    WlsSharedLibraryDeploymentHelper(WlsJ2EEDeploymentHelper deploymentHelper) {
        this.deploymentHelper = deploymentHelper;
        // The server is read once here and used for every remote/local decision afterwards.
        this.weblogicServer = this.deploymentHelper.getWeblogicServer();
    }

    /**
     * The registry is built lazily and rebuilt after disconnect has cleared it. Synchronization
     * keeps two callers from building it at the same time.
     */
    public synchronized LibraryModuleRegistry getRegistry() {
        if (registry != null) {
            return registry;
        } else {
            // refresh library module registry
            refreshRegistry(new NullProgressMonitor());
            return registry;
        }
    }

    /**
     * Refreshes the library module registry: Clears the old registry and
     * iterates over all remotely registered shared libraries.
     */
    public synchronized void refreshRegistry(IProgressMonitor monitor) {
        // A new registry replaces the old one before it is filled. Because this method and
        // getRegistry are synchronized, a caller of getRegistry waits until filling is done.
        this.registry = new LibraryModuleRegistry();
        ListFactory<LibraryModule> sharedLibListFactory = ListFactory.<LibraryModule> start();
        for (LibraryModule lib : deploymentHelper.getLibraryModules()) {
            sharedLibListFactory.add(lib);
        }
        for (LibraryModule lib : sharedLibListFactory.result()) {
            // REPLACE means a later library that conflicts with one already added replaces it.
            this.registry.add(
                    lib,
                    LibraryModuleRegistry.ConflictResolutionStrategyForAdd.REPLACE);
        }
    }

    /**
     * Destroy the registry when the server is disconnected.
     */
    public synchronized void disconnect() {
        // The next getRegistry call rebuilds the registry from the server.
        registry = null;
    }

    /**
     * Resolve the given library reference to a library module. May throw
     * AmbiguosReferenceException if more then one shared library with the
     * given name 'scheme' is found. Uses {@link #getRegistry()}.
     * 
     * @param ref
     *            The library reference to resolve.
     * @return The library module.
     * @throws UnresolvableReferenceException
     *             If no matching shared library was found.
     * @throws AmbiguousReferenceException
     *             If more then one matching shared library was found.
     */
    public LibraryModule resolve(LibraryModuleRef ref)
            throws UnresolvableReferenceException, AmbiguousReferenceException {
        return this.getRegistry().resolve(ref);
    }


    /**
     * Deploy all shared library modules in the given J2EE module to the Weblogic server.
     * @param module
     * @param monitor
     * @return true, if any library has been deployed, false otherwise
     * @throws CoreException
     */
    public boolean deployAllLibraryModules(IWeblogicModule module, IProgressMonitor monitor) throws CoreException {
        // start with 'try once': if deploying fails, refresh the registry
        // and try one more time.
        boolean changed = false;
        // Start with one retry. On a CoreException the registry is refreshed and this module and
        // all of its children are tried again. A second failure is rethrown. Each recursive call
        // has its own retry, so a child that fails twice can make its parent retry the whole
        // subtree once more.
        int retry = 1;
        while (true) {
            try {
                // This reassigns rather than ORs, so a retry starts the change flag over for this
                // module.
                changed = deployLibraryModules(module, monitor);

                // recursively try for all child modules and return true if any
                // of
                // them reported changed:
                for (IWeblogicModule child : module.getChildModules()) {
                    if (deployAllLibraryModules(child, monitor)) {
                        changed = true;
                    }
                }
            } catch (CoreException e) {
                if (retry > 0) {
                    refreshRegistry(monitor);
                    retry--;
                } else {
                    throw e;
                }
                continue;
            }
            // A level that changed anything refreshes the registry, so later resolve calls see the
            // new libraries. In a deep tree this can happen once per level.
            if (changed) {
                // refresh registry before leaving.
                refreshRegistry(monitor);
            }
            return changed;
        }
    }

    private boolean deployLibraryModules(IWeblogicModule module, IProgressMonitor monitor) throws CoreException {
        boolean changed = false;
        for (LibraryModuleRef ref : getLibraryModules(module.getModule())) {
            LibraryModule serverLib = null;
            LibraryModule localLib = null;
            try {
                // An unresolvable reference leaves serverLib null, so the library is deployed
                // below. An ambiguous one stops the whole deployment with an error.
                serverLib = resolve(ref);
            } catch (UnresolvableReferenceException ue) {
                // do nothing here
                // serverLib still is null and the code will continue below
                // with deploying the library.
            } catch (AmbiguousReferenceException e) {
                String msg =
                        "Ambiguous reference to shared library";
                IStatus status =
                        CorePlugin.createErrorStatus(msg, e);
                throw new CoreException(status);
            }
            if (serverLib != null) {
                // try resolving it from the local registry
                try {
                    localLib = LibraryModulesSvc.resolve(ref);
                } catch (CoreException ue) {
                    // local library might be missing; this is ok.
                }
                // When localLib is null, checkServerLib returns an empty list. A library that is
                // on the server but missing locally is therefore skipped here and never reaches
                // the local resolve below, which would throw.
                List<Target> newTargets = this.checkServerLib(serverLib, localLib);
                if (newTargets.size() == 0) {
                    // lib targeted to all targets. No need to redeploy.
                    continue;
                }
            }

            // The library module is not on the server or is missing
            // some targets, so (re)deploy.
            // Get the library from the registry.
            try {
                // A failure here is logged and rethrown. In deployAllLibraryModules this triggers
                // the registry refresh and a single retry.
                localLib = LibraryModulesSvc.resolve(ref);
            } catch (CoreException ue) {
                String msg =
                        "Unable to resolve shared library reference: "
                                + ref.getName();
                LOG.log(CorePlugin.createErrorStatus(msg, ue));
                throw ue;
            }
            // Deploy the library with the versions in its name:
            // [ApplicationName]#[SpecVersion]@[ImplVersion]
            File file = localLib.getLocation();
            IPath path = new Path(file.getAbsolutePath());
            Version specVersion = localLib.getSpecificationVersion();
            Version implVersion = localLib.getImplementationVersion();
            StringBuilder nameBuff = new StringBuilder();
            nameBuff.append(localLib.getName());
            if (specVersion != null) {
                nameBuff.append("#");
                nameBuff.append(specVersion.toString());
                if (implVersion != null) {
                    nameBuff.append("@");
                    nameBuff.append(implVersion.toString());
                }
            }
            // checkExisting is false, so deployLibrary deploys to every deployment target. The
            // targets found by checkServerLib only decide whether to deploy at all.
            if (deployLibrary(nameBuff.toString(), specVersion,
                    implVersion, path, false, monitor)) {
                changed = true;
            }
        }
        return changed;
    }
    
    /**
     * Returns the deployment targets the server library is not yet on. The list is empty when
     * localLib is null, so callers treat that case as fully deployed. A failure to read the
     * deployment targets is thrown.
     */
    private List<Target> checkServerLib(LibraryModule serverLib, LibraryModule localLib) throws CoreException {
        List<Target> newTargets = new ArrayList<Target>();
        // A null version becomes empty text so the comparison and the warning text need no null
        // checks.
        String serverSpecVersion = serverLib.getSpecificationVersion() == null ? "" : serverLib.getSpecificationVersion().toString();
        String serverImplVersion = serverLib.getImplementationVersion() == null ? "" : serverLib.getImplementationVersion().toString();
        
        if (localLib != null) {
            String localSpecVersion = localLib.getSpecificationVersion() == null ? "" : localLib.getSpecificationVersion().toString();
            String localImplVersion = localLib.getImplementationVersion() == null ? "" : localLib.getImplementationVersion().toString();
            //compare specification and implementation version 
            if (!serverSpecVersion.equals(localSpecVersion) ||
                !LibraryModuleRef.match(new Version(localImplVersion), new Version(serverImplVersion), true)) {
                String msg = "The version of referenced WebLogic shared library '"+ serverLib.getName() +"' on WebLogic server does not match the one in OEPE registry:\n";
                msg += "Version on server: " + serverLib.getName() +"#"+ serverSpecVersion +"@"+ serverImplVersion+"\n";
                msg += "Version in OEPE registry: " + localLib.getName() +"#"+ localSpecVersion +"@"+ localImplVersion+"\n";
                LOG.log(CorePlugin.createWarnStatus(msg));
            }
            
            //compare source path
            if (!weblogicServer.isRemote()) {
                File serverLibLocation = serverLib.getLocation();
                File localLibLocation = localLib.getLocation();
                if (!serverLibLocation.equals(localLibLocation)) {
                    String msg = "The source path of WebLogic shared library '"+ serverLib.getName() +"' on WebLogic server does not match the one in OEPE registry:\n";
                    msg += "Path on server: " + serverLibLocation.getAbsolutePath()+"\n";
                    msg += "Path in OEPE registry: " + localLibLocation.getAbsolutePath()+"\n";
                    LOG.log(CorePlugin.createWarnStatus(msg));
                }
            }
            
            //check deployment target
            try {
                Set<String> libTargetsOnServer = serverLib.getTargets();
                Target[] targets = deploymentHelper.getDeploymentTargets(new NullProgressMonitor());
                for (Target t : targets) {
                    String name = t.getName();
                    // Target names are compared by the part before the first '/', so
                    // "cluster1/server1" counts as "cluster1". A name that starts with '/' is kept
                    // whole because of n > 0.
                    int n = name.indexOf('/');
                    if (n > 0) {
                        // keep only the part before '/'
                        name = name.substring(0, n);
                    }
                    if (!libTargetsOnServer.contains(name)) {
                        newTargets.add(t);
                    }
                }
            } catch (CoreException e) {
                e.printStackTrace();
                throw e;
            }
            
        }
        return newTargets;
    }

  /**
   * Get the library module references for a web or enterprise application
   * module.
   * 
   * @param mod
   *            A web or ear module.
   * @return The set of library module references.
   */
  public Set<LibraryModuleRef> getLibraryModules(IModule mod)
  {
    try
    {
      // Only ear and web facet projects contribute references. Any other project, or any error,
      // yields the shared immutable empty set, so callers must not modify the result.
      final IFacetedProject facetProject = ProjectFacetsManager.create(mod.getProject());
      if (facetProject.hasProjectFacet(WlsEarFacet.FACET) || facetProject.hasProjectFacet(FacetUtil.FACET_JST_WEB))
      {
        // The copy is a new mutable set, unlike the shared empty set.
        return new HashSet<LibraryModuleRef>(LibraryModulesSvc.getDescriptorReferences(mod.getProject()));
      }
      return EMPTY_LIB_MODULES;
    }
    catch (CoreException ce)
    {
      CorePlugin.getLevelLog().log(ce.getStatus());
      return EMPTY_LIB_MODULES;
    }
    catch (Exception e)
    {
      CorePlugin.getLevelLog().log(
        new Status(IStatus.ERROR, "oracle.eclipse.tools.weblogic", e.toString()));
      return EMPTY_LIB_MODULES;
    }
  }

    /**
     * Deploy the given library module to the Weblogic server.
     * @param moduleName
     * @param specVersion
     * @param implVersion
     * @param rootPath
     * @param checkExisting true, if the targets the library is already deployed to are checked first
     * @return true, if the library module has been deployed.
     * @throws CoreException
     */

    private boolean deployLibrary(String moduleName, Version specVersion,
            Version implVersion, IPath rootPath, boolean checkExisting,
            IProgressMonitor monitor) throws CoreException {
        // skip ADF library
        if (moduleName.startsWith("adf.")) {
            return true;
        }

        try {

            ArrayList<Target> newRemoteTargets = new ArrayList<Target>();
            // With checkExisting, targets are matched by name against the existing module IDs. If
            // the library has no module IDs yet, newRemoteTargets stays empty and every deployment
            // target is used.
            if (checkExisting) {
                ///////////////////////////////////////////////
                // get the module id of the library module
                TargetModuleID[] id =
                        deploymentHelper.getTargetModuleID(moduleName, monitor);
                if (id != null && id.length > 0) {
                    Target[] tgts =
                            deploymentHelper.getDeploymentTargets(monitor);
                    for (Target t : tgts) {
                        boolean found = false;
                        for (TargetModuleID tid : id) {
                            if (tid.getTarget().getName().equals(t.getName())) {
                                found = true;
                            }
                        }
                        if (!found) {
                            newRemoteTargets.add(t);
                        }
                    }
                    if (newRemoteTargets.size() == 0) {
                        // lib targeted to all targets. No need to redeploy.
                        return false;
                    }
                }
                monitor.worked(5);
            }

            monitor.subTask(CorePlugin.getString("msgPublishDeployLibModule",new Object[] {moduleName}));
            
            if (LOG.isDebugEnabled()) {
                LOG.logDebug(CorePlugin.createInfoStatus("Deploying library module "
                        + moduleName + " to target "
                        + Arrays.toString(newRemoteTargets.toArray())));
            }

            // ///////////////////////////////////////////////////////////
            // The real work of deploying the library module is done here.

            WebLogicDeploymentManager dm = deploymentHelper
                    .getDeploymentManager(monitor);
            DeploymentOptions options =
                    deploymentHelper.getLibDeploymentOptions(moduleName, specVersion,
                            implVersion);
            // This array only feeds the debug log below. The targets actually used are chosen
            // after the upload check.
            Target[] libTargets = deploymentHelper.getTargets(monitor);
            File root = rootPath.toFile();

            LOG.logDebug(CorePlugin.createInfoStatus("***dm.deploy (deployLibrary) "
                    + moduleName + " to " + Arrays.toString(libTargets)));
            // The library root is a local file, so a remote server needs it uploaded.
            if (weblogicServer.isRemote()) {
                dm.enableFileUploads();
            }

            // An empty list means deploy to all deployment targets, not to none.
            if (newRemoteTargets.size() > 0) {
                libTargets = new Target[newRemoteTargets.size()];
                libTargets = newRemoteTargets.toArray(libTargets);
            } else {
                libTargets = deploymentHelper.getDeploymentTargets(monitor);
            }
            traceDeployOptions(libTargets, root);
            ProgressObject po =
                    dm.deploy(libTargets, root, null, options);
            DeploymentProgressListener dpl =
                    new DeploymentProgressListener(po, weblogicServer);
            dpl.watch(monitor);
            monitor.worked(50);

            if (LOG.isDebugEnabled()) {
                LOG.logDebug(CorePlugin.createInfoStatus("Library module "
                        + moduleName + " was deployed sucessfully."));
            }
            return true;
        } catch (CoreException ce) {
            // Every failure is rethrown as a CoreException whose multi-status includes a cancel
            // status. Callers see one exception type, and the retry loop reacts to it.
            String msg =
                    CorePlugin.getString("errorPublishDeployLibModule",new Object[] {moduleName});
            IStatus status =
                    CorePlugin.createMultiStatus(
                            msg, new IStatus[] {Status.CANCEL_STATUS, ce.getStatus()});
            LoggingService.logDebug("oracle.eclipse.tools.weblogic",msg + ce.getStatus().getMessage());
            throw new CoreException(status);
        } catch (IllegalStateException e) {
            String msg =
                    CorePlugin.getString("errorPublishDeployLibModule",new Object[] {moduleName});
            msg += e.toString();
            IStatus status =
                    CorePlugin.createMultiStatus(msg,
                            new IStatus[] {Status.CANCEL_STATUS});
            throw new CoreException(status);
        } catch (TargetException e) {
            String msg =
                    CorePlugin.getString("errorPublishDeployLibModule",new Object[] {moduleName});
            msg += e.toString();
            IStatus status =
                    CorePlugin.createMultiStatus(msg,
                            new IStatus[] {Status.CANCEL_STATUS});
            throw new CoreException(status);
        }
    }



    private void traceDeployOptions(Object[] targets, File root) {
        // trace the command line options
        StringBuilder command = new StringBuilder();
        command.append("Deploy application to remote server with option:");
        command.append("\n");
        command.append("-target " + Arrays.toString(targets));
        command.append("\n");
        command.append("-source " + root.getAbsolutePath());
        command.append("\n");
        LOG.logDebug(CorePlugin.createInfoStatus(command.toString()));
    }


    /**
     * @param module
     * @return true, if the WLS module has any shared library references, false
     *         otherwise
     */
    public static boolean hasLibraryReference(IWeblogicModule module) {
        try {
            // Only the module and its direct children are checked, not deeper descendants. Unlike
            // getLibraryModules there is no facet check, and any CoreException counts as having no
            // references.
            if (LibraryModulesSvc.getDescriptorReferences(module.getModule().getProject()).size() > 0) {
                return true;
            }
            for (IWeblogicModule child : module.getChildModules()) {
                if (LibraryModulesSvc.getDescriptorReferences(child.getModule().getProject()).size() > 0) {
                    return true;
                }
            }
        } catch (CoreException e) {
            return false;
        }
        return false;
    }
    
}
